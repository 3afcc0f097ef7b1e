/*
 * A dialog that makes the user agree to the comment terms and pick Facebook or Google, then signs
 * them in to comments with that network. Registering as a SocialManager listener lets the
 * network's own sign-in call back into onLoggedIn. That callback hands the network to
 * CommentsManager, whose onLogin callback saves a Smart Lock credential and closes the dialog.
 * Both listeners are added in onCreate and removed in onDestroy. A terms dialog is opened as a
 * target fragment, and its onDismissed callback re-syncs the checkbox.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.elnovik.R;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SmartLockHelper;
import com.elnovik.social.SocialManager;
import com.elnovik.social.SocialNetwork;
import com.elnovik.utilities.SharedPreference;
import com.google.android.gms.auth.api.credentials.Credential;

import java.util.ArrayList;

public class CommentLoginDialog extends DialogFragment implements SocialManager.SocialListener,
    CommentTOSDialog.TOSDialogListener {

  public static final String TAG = "CommentLogin";
  SocialManager socialManager;
  RadioGroup radioGroup;
  CheckBox TOSCheckBox;
  ProgressBar progressBar;
  CommentsManager commentsManager;
  /**
   * Listens to CommentsManager for as long as this fragment exists. Both a successful login and an
   * error close the dialog.
   */
  private CommentsManager.CommentsListener commentsListener =
      new CommentsManager.BaseCommentListener() {

        @Override
        public void onLogin(boolean newUser, boolean autoLogin,
            ArrayList<LoginIdentity> users) {
          progressBar.setVisibility(View.GONE);
          // A sign-in from a saved credential is saved already
          if (!autoLogin) {
            // Saves the network whose name CommentsManager reports as the one just used.
            saveCredential(socialManager.getSocialWithNetworkName(CommentsManager.getNetworkName()));
          }
          CommentLoginDialog.this.dismiss();
        }

        @Override
        public void onError(int messageId, Object... args) {
          // The dialog closes without showing any message here.
          CommentLoginDialog.this.dismiss();
        }
      };

  /**
   * The type is stored in the arguments under the key "state".
   */
  public static DialogFragment newInstance(int type) {
    Bundle bundle = new Bundle();
    bundle.putInt("state", type);
    CommentLoginDialog dialog = new CommentLoginDialog();
    dialog.setArguments(bundle);
    return dialog;
  }

  /**
   * Both managers are shared instances, so the listeners added here must be removed in onDestroy.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    commentsManager = CommentsManager.getInstance(getActivity());
    commentsManager.addListener(commentsListener);
    socialManager = SocialManager.getInstance();
    socialManager.addSocialListener(this);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view =
        getActivity().getLayoutInflater().inflate(R.layout.dialog_comment_choose_network, null);
    builder.setView(view).setTitle(getString(R.string.choose_network));
    // Add action buttons
    builder.setPositiveButton(R.string.ok, null);
    builder.setNegativeButton(R.string.cancel, null);
    progressBar = view.findViewById(R.id.progress);
    TOSCheckBox = view.findViewById(R.id.checkbox);
    TOSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle is written straight to the "comments_tos" preference.
        SharedPreference.writeBoolean("comments_tos", isChecked);
      }
    });
    TextView tosText = view.findViewById(R.id.tos_text);
    tosText.setPaintFlags(tosText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    tosText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CommentTOSDialog tosDialog = new CommentTOSDialog();
        // The target fragment lets CommentTOSDialog call onDismissed on this dialog when it
        // closes.
        tosDialog.setTargetFragment(CommentLoginDialog.this, 0);
        tosDialog.show(getActivity().getSupportFragmentManager(), "tos");
      }
    });
    radioGroup = view.findViewById(R.id.radio_networks);
    // Facebook is preselected, so the first OK press always has a network chosen.
    radioGroup.check(R.id.radio_facebook);
    AlertDialog alertDialog = builder.create();
    // getButton only returns the buttons once the dialog is shown, so the buttons are set up here.
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialogInterface) {
        setNegativeText(R.string.cancel);
        getDialog().setTitle(R.string.choose_network);
        final AlertDialog dialog = (AlertDialog) dialogInterface;
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            CommentLoginDialog.this.dismiss();
          }
        });
        button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // With the box unchecked, a snackbar shows and the dialog stays open.
            if (!TOSCheckBox.isChecked()) {
              Snackbar.make(TOSCheckBox, R.string.please_agree_tos, Snackbar.LENGTH_LONG).show();
              return;
            }
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.radio_facebook) {
              // If the network is not yet signed in, its own login starts, and onLoggedIn
              // continues the flow when it finishes. If it is already signed in, comment login
              // starts at once. The progress bar is shown only in the Google branch.
              if (!socialManager.isFacebookLoggedIn()) {
                socialManager.getFacebookSocial().login(getActivity());
              } else {
                commentsManager.login(socialManager.getFacebookSocial());
              }
            } else if (selectedId == R.id.radio_google) {
              if (!socialManager.isGoogleLoggedIn()) {
                socialManager.getGoogleSocial().login(getActivity());
              } else {
                commentsManager.login(socialManager.getGoogleSocial());
                showProgress();
              }
            }
          }
        });
      }
    });
    return alertDialog;
  }

  /**
   * Saved in the form CommentsManager.loginSilently reads back. Neither network is asked for the
   * e-mail (public_profile, DEFAULT_SIGN_IN), so that part stays empty.
   */
  private void saveCredential(SocialNetwork network) {
    // The account type depends on which instance the network is: the Facebook instance gets the
    // Facebook identity, and any other network gets the Google one.
    String accountType = network == socialManager.getFacebookSocial()
        ? SmartLockHelper.LOGIN_IDENTITY_FACEBOOK : SmartLockHelper.LOGIN_IDENTITY_GOOGLE;
    SmartLockHelper.saveCredential(getActivity(), new Credential.Builder(network.getUserId())
        .setName(network.getDisplayName()).setAccountType(accountType)
        .setPassword(SmartLockHelper.getFinalId(network.getUserId(), "")).build());
  }

  private void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Needs the dialog to be showing already, since getButton returns the button only after show. It
   * is called from onShow.
   */
  private void setNegativeText(int text) {
    AlertDialog dialog = (AlertDialog) getDialog();
    Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    button.setText(getString(text));
  }

  /**
   * Without these removals, the shared managers would keep calling into a destroyed fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    socialManager.removeSocialListener(this);
    commentsManager.removeListener(commentsListener);
  }

  @Override public void onLoggedOut(SocialNetwork socialNetwork) {
  }

  /**
   * Runs whenever a network sign-in finishes while this dialog exists.
   */
  @Override public void onLoggedIn(SocialNetwork socialNetwork) {
    commentsManager.login(socialNetwork);
    showProgress();
  }

  /**
   * A network error keeps the dialog open and only hides the spinner.
   */
  @Override public void onError(SocialNetwork socialNetwork) {
    Snackbar.make(radioGroup, R.string.connection_error, Snackbar.LENGTH_LONG).show();
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Network sign-in results are passed on to SocialManager, which finishes the login and then
   * fires onLoggedIn or onError.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    SocialManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
  }

  /**
   * After the terms dialog closes, the checkbox is reset to the stored acceptance state.
   */
  @Override public void onDismissed() {
    TOSCheckBox.setChecked(CommentsManager.isTOSAccepted());
  }
}
