/*
 * Shows a non-cancelable dialog with a progress bar, a percentage, and a transferred/total size
 * line for a download. show() builds and displays it once, updateProgress refreshes the three
 * views, and dismiss() closes it. Both updateProgress and dismiss need show() to have run first,
 * because the dialog and its views are created there.
 */
package com.evrorio.bxddbroker.updateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;

import java.text.DecimalFormat;

public class UpdateDownloadDialog {

    private Context mContext;

    private AlertDialog mDialog;
    private TextView mTotalTv;
    private TextView mProgressTv;
    private ProgressBar mProgressBar;

    public UpdateDownloadDialog(Context context) {
        mContext = context;
    }

    public void show() {
        // Only the first call builds and shows the dialog. Once mDialog exists, later calls change
        // nothing, even after dismiss().
        if (null == mDialog) {
            initDialog();
        }
    }

    private void initDialog() {
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        // The content view is set on the window after show(), because the AlertDialog sets up its
        // own window content when it is first shown.
        mDialog.getWindow().setContentView(R.layout.update_download_dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        View view = mDialog.getWindow().getDecorView();
        mProgressBar = (ProgressBar) view.findViewById(R.id.update_download_progress_pb);
        mProgressTv = (TextView) view.findViewById(R.id.update_download_persent_tv);
        mTotalTv = (TextView) view.findViewById(R.id.update_download_total_tv);
    }


    public void updateProgress(int progress, int totalSize) {
        // A ProgressBar starts with a max of 100, so the first update replaces it with totalSize.
        // If totalSize is itself 100, the max simply stays 100.
        if (mProgressBar.getMax() == 100) {
            mProgressBar.setMax(totalSize);
        }
        mProgressBar.setProgress(progress);

        // For example, progress 512000 of 2048000 shows 25.0% and 500.00KB / 1.95MB.
        float persent = (float) progress / totalSize * 100;
        mProgressTv.setText(String.format("%.1f%%", persent));

        mTotalTv.setText(String.format("%s / %s", getDataSize(progress), getDataSize(totalSize)));
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * 转换文件大小
     */
    private String getDataSize(long size) {
        DecimalFormat formater = new DecimalFormat("####.00");
        String text = null;
        // Each step divides by another 1024. The pattern ####.00 always keeps two decimals, and
        // sizes of 1024 GB or more give size: error.
        if (size < 1024) {
            text = size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            text = formater.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            text = formater.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            text = formater.format(gbsize) + "GB";
        } else {
            text = "size: error";
        }
        return text;
    }
}
