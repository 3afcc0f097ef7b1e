/*
 * Picks one image for a cluster of related items and describes it as a URL with a width and
 * height, caching the result per key. getLargestImageFromCluster first checks a static map shared
 * by all instances; otherwise it examines only the first item of the list. getLargestImageFromItem
 * chooses among the item's image names or falls back to its thumbnail, then builds the URL
 * directly from a full link or through ImageLoader.getImageUrl. ImageLoader's static large-image
 * flag decides which end of the name list is used, and until an ImageLoader is constructed the
 * flag is false.
 */
package com.elnovik.utilities;

import com.elnovik.model.RelatedItems;

import java.util.HashMap;
import java.util.List;

public class LargestImageFromCluster {

    /**
     * Static and only ever added to, so entries last for the life of the process. A cached result
     * is returned for its key no matter which list is passed later.
     */
    public static HashMap<String, ImageDetails> imagesMap = new HashMap<>();

    public ImageDetails getLargestImageFromCluster(String key, List<RelatedItems> clusteredItems) {

        ImageDetails imgDetail = null;
        // containsKey is used instead of a null check, so the null cached for an empty cluster is
        // also reused.
        if (imagesMap.containsKey(key)) {
            return imagesMap.get(key);
        }
        if (clusteredItems.size() > 0) {
            imgDetail = getLargestImageFromItem(clusteredItems.get(0));
        }
        imagesMap.put(key, imgDetail);
        return imgDetail;
    }

    public ImageDetails getLargestImageFromItem(RelatedItems relatedItem) {

        String fallbackImage = relatedItem.getThumbnailUrl();
        List<String> imageNames = null;
        ImageDetails imgDetail = new ImageDetails();

        imageNames = relatedItem.getMoreImageNames();
        // Without extra names, a size of 0x0 marks a usable thumbnail of unknown size, and -1x-1
        // marks a thumbnail that is null or None.
        if (imageNames == null || imageNames.isEmpty()) {
            if (fallbackImage != null && !fallbackImage.equalsIgnoreCase("None")) {
                imgDetail.setHeight(0);
                imgDetail.setWidth(0);
            } else {
                imgDetail.setHeight(-1);
                imgDetail.setWidth(-1);
            }
            imgDetail.setImageUrl(getVideoImage(fallbackImage, relatedItem));
        } else {
            String imageName;
            // Takes the last name on high-memory devices and the first otherwise. With a single
            // name, both choices are the same.
            if (ImageLoader.canDisplayLargeImages()) {
                imageName = imageNames.get(imageNames.size() - 1);
            } else {
                imageName = imageNames.get(0);
            }

            int[] imageResolution = getImageResolution(imageName);
            imgDetail.setWidth(imageResolution[0]);
            imgDetail.setHeight(imageResolution[1]);

            // A name containing http is taken as a complete URL and only passes through the
            // YouTube thumbnail swap.
            if (imageName.contains("http")) {    // image url is for videos etc
                imgDetail.setImageUrl(getVideoImage(imageName, relatedItem));
            } else {                            // image url is for online article
                imgDetail.setImageUrl(ImageLoader.getImageUrl(imageName));
            }
        }
        LogUtils.LOGD("ImageDetails", imgDetail.toString());
        return imgDetail;
    }

    private String getVideoImage(String imageUrl, RelatedItems related) {
        // Only for YouTube items with a duration and a thumbnail. It swaps the default thumbnail
        // for the 0.jpg frame that getYoutubeImageUrl also uses.
        if (imageUrl != null && related.durationSeconds > 0 && related.uri.contains("youtube.com")) {
            return imageUrl.replace("/default.jpg", "/0.jpg");
        }
        return imageUrl;
    }

    private int[] getImageResolution(String imageName) {
        int[] resolution = new int[2];
        resolution[0] = -1;
        resolution[1] = -1;

        if (imageName != null && !imageName.equalsIgnoreCase("None")) {
            // Only number and index errors are caught here. abc_640.png still yields [640, -1],
            // because the width is set before the height lookup fails.
            String strResolution = imageName.substring(0, imageName.indexOf("."));
            try {
                String[] imageDetails = strResolution.split("_");
                resolution[0] = Integer.parseInt(imageDetails[1]);
                resolution[1] = Integer.parseInt(imageDetails[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return resolution;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LargestImageFromCluster, which
     * getLargestImageFromItem supplies.
     */
    public class ImageDetails {
        private int height;
        private int width;
        private String imageUrl;
        private String associatedSource;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String url) {
            imageUrl = url;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getAssociatedSource() {
            return associatedSource;
        }

        public void setAssociatedSource(String associatedSource) {
            this.associatedSource = associatedSource;
        }

        @Override
        public String toString() {
            return "ImageDetails{" +
                    "height=" + height +
                    ", width=" + width +
                    ", imageUrl='" + imageUrl + '\'' +
                    '}';
        }
    }
}
