/*
 * Shared lifecycle for activities that resolve a link: it tracks whether the player was already
 * launched, whether the activity is running and whether it is destroyed, and it shows at most one
 * error dialog at a time. Subclasses call playInAppPlayer once a link is resolved, or handleError
 * or createDialog when resolving fails, and both paths end the activity. mStartedVideoPlayback is
 * kept in the saved state, so a recreated activity finishes in onResume instead of resolving the
 * link again.
 */
package com.calvolix.videodownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.calvolix.videodownloader.utils.Activitylauncher;

/**
 * Super class for activities which resolve an external link and hand the result to the
 * in-app player.
 */
public abstract class LinkFromExternalWeb extends AppCompatActivity
{
	/**
	 * Set once the player is launched. Subclasses check it in onCreate so they don't start
	 * resolving again.
	 */
	protected boolean mStartedVideoPlayback;
	/**
	 * Network callbacks in subclasses may arrive after destruction, and they check this flag to
	 * drop late results.
	 */
	protected boolean mIsDestroyed;
	private AlertDialog mLinkErrorAlert;
	// Errors found in onCreate, before the first onResume, show their dialog too
	private boolean     mIsRunning = true;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			mStartedVideoPlayback = savedInstanceState.getBoolean("Activitylauncher.mStartedVideoPlayback");
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		mIsRunning = true;
		// Coming back from the launched player, or being recreated after launching it, closes this
		// activity instead of leaving an empty screen.
		if(mStartedVideoPlayback)
		{
			finish();
		}
	}

	@Override protected void onPause()
	{
		// Cleared before super.onPause, so a failure that arrives while the activity is paused
		// shows no dialog.
		mIsRunning = false;
		super.onPause();
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("Activitylauncher.mStartedVideoPlayback", mStartedVideoPlayback);
	}

	@Override protected void onDestroy()
	{
		mIsDestroyed = true;
		// Dismissing the dialog here keeps it from outliving the window it was shown in.
		if(mLinkErrorAlert != null)
		{
			mLinkErrorAlert.dismiss();
		}
		mLinkErrorAlert = null;
		super.onDestroy();
	}

	protected void playInAppPlayer(
			Context     inContext,
			String  url,
			Bundle inPlayerHeaders,
			int inAdmobAdType,
			int inAdmobAdPosition,
			int inAdmobRewaredAdDelay,
			int inAdmobBannerAdDelay
	)
	{
		// A network or JavaScript callback that arrives after onDestroy neither launches the
		// player nor calls finish again.
		if(!mIsDestroyed)
		{
			Activitylauncher.launchPlayer(
					inContext,
					url,
					inPlayerHeaders,
					inAdmobAdType,
					inAdmobAdPosition,
					inAdmobRewaredAdDelay,
					inAdmobBannerAdDelay
			);
			mStartedVideoPlayback = true;
			finish();
		}

	}

	protected void handleError(boolean isGovtBlocked)
	{
		if(isGovtBlocked)
		{
			createDialog("Not available in your country",
			             "Sorry, This live stream is not available in your country. " +
			             "Your government has blocked this live stream");
		}
		else
		{
			createDialog("Cannot play video",
			             "Sorry, this video cannot be played.");
		}
	}

	protected void createDialog(String inTitle, String inMessage)
	{
		// A second error that arrives while a dialog is showing is dropped, so only one dialog
		// appears.
		if(mIsRunning && (mLinkErrorAlert == null || !mLinkErrorAlert.isShowing()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(inTitle)
			       .setMessage(inMessage)
			       .setCancelable(false)
			       .setNegativeButton("Cancel",
			                          new DialogInterface.OnClickListener()
			                          {
				                          public void onClick(DialogInterface dialog,
				                                              int id)
				                          {
					                          dialog.dismiss();
					                          finish();
				                          }
			                          }
			       );
			// This later call replaces the earlier setCancelable(false), so the back button
			// cancels the dialog. The cancel listener then finishes the activity, the same as the
			// Cancel button.
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override public void onCancel(DialogInterface dialog)
				{
					LinkFromExternalWeb.this.finish();
				}
			});
			mLinkErrorAlert = builder.create();
			mLinkErrorAlert.show();
		}

	}

}
