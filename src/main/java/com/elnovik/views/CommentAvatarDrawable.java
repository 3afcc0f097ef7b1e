/*
 * Draws a round avatar in three layers on the shorter side of its bounds: a full circle in the
 * background colour, the bitmap clipped to a smaller concentric circle through a BitmapShader
 * whose matrix scales and centres it, and, if given, the badge drawable in the bottom-right corner
 * of the circle's bounding square. Alpha reaches all three layers, while the colour filter reaches
 * the avatar only, and the intrinsic size is the bitmap's.
 */
package com.elnovik.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A round avatar on a ring of the edition's colour, with the edition badge (when there is one) in
 * the bottom corner.
 */
public class CommentAvatarDrawable extends Drawable {

    // Ring width and badge size, as parts of the avatar's diameter
    private static final float RING_RATIO = 0.06f;
    private static final float BADGE_RATIO = 0.4f;

    private final Bitmap avatar;
    private final Drawable badge;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CommentAvatarDrawable(Context context, BitmapDrawable avatar, Drawable badge, int backgroundColor) {
        this.avatar = avatar.getBitmap();
        this.badge = badge;
        ringPaint.setColor(backgroundColor);
        avatarPaint.setShader(new BitmapShader(this.avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle uses the shorter side of the bounds; empty or negative bounds draw nothing.
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);

        // With size 100 the ring radius is 50 and the inner radius 44. A 200x100 bitmap then gets
        // scale 88/100 = 0.88, becoming 176x88 centred on the circle, so its short side spans the
        // inner circle and the long side is clipped.
        float inner = radius - size * RING_RATIO;
        // Scale the bitmap so its shorter side fills the inner circle
        float scale = 2 * inner / Math.min(avatar.getWidth(), avatar.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - avatar.getWidth() * scale / 2f, cy - avatar.getHeight() * scale / 2f);
        avatarPaint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawCircle(cx, cy, inner, avatarPaint);

        if (badge != null) {
            // The badge is a square of 40% of the diameter anchored at the bounding square's
            // bottom-right: for size 100 it is 40x40.
            int badgeSize = (int) (size * BADGE_RATIO);
            int right = (int) (cx + radius);
            int bottom = (int) (cy + radius);
            badge.setBounds(right - badgeSize, bottom - badgeSize, right, bottom);
            badge.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return avatar.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return avatar.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches the ring, the avatar and the badge alike.
        ringPaint.setAlpha(alpha);
        avatarPaint.setAlpha(alpha);
        if (badge != null) {
            badge.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the avatar is filtered; the ring and the badge keep their colours.
        avatarPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
