package com.calvolix.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.calvolix.downloaderlib.utils.DownloadPrefrence;
import com.calvolix.downloaderlib.utils.LauncherUtils;
import com.nononsenseapps.filepicker.Utils;

/**
 * The launcher: behind the app password, the download settings that DownloadPrefrence reads.
 */
public class DownloaderMainActivity extends PreferenceActivity {

    private static final int LOGIN_CODE = 100;
    private Preference mDownloadLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_CODE);
        }
        addPreferencesFromResource(R.xml.preferences);
        mDownloadLocation = findPreference("download_location");
        mDownloadLocation.setSummary(DownloadPrefrence.getDownloadLocation());
        mDownloadLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LauncherUtils.handleFileChooser(DownloaderMainActivity.this, LauncherUtils.FILE_CODE);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_CODE && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == LauncherUtils.FILE_CODE && resultCode == RESULT_OK) {
            String location = Utils.getFileForUri(data.getData()).getAbsolutePath();
            DownloadPrefrence.setDownloadLocation(location);
            mDownloadLocation.setSummary(location);
        }
    }
}
