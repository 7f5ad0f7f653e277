/*
 * Shows an update download dialog: text values set beforehand and the base dialog's progress are
 * copied into a custom layout when show() runs, and later setProgress or setMax calls are mirrored
 * into its progress bar. getInstance keeps one shared dialog per context, while the public
 * constructor builds independent ones. The close icon ends the whole application rather than only
 * closing the dialog.
 */
package me.myfont.note.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;

public class UpdateProgressDialog extends ProgressDialog {

    private Context context;
    private TextView versionView;
    private TextView contentView;
    private TextView prepareView;
    private ProgressBar progressBar;
    private String version;
    private String content;
    private String prepare;
    private String extra;

    /**
     * volatile so that a thread skipping the synchronized block still sees a fully built instance
     * assigned by another thread.
     */
    private static volatile UpdateProgressDialog instance;

    /**
     * The instance is kept while callers pass the same context; another context (a later screen)
     * gets a new instance, so a finished activity's window is not reused.
     */
    public static UpdateProgressDialog getInstance(Context context) {
        if (instance == null || instance.context != context) {
            synchronized (UpdateProgressDialog.class) {
                if (instance == null || instance.context != context) {
                    instance = new UpdateProgressDialog(context);
                }
            }
        }
        return instance;
    }

    public UpdateProgressDialog(Context context) {
        this(context, R.style.DialogMeetStyle);
    }

    private UpdateProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrepare(String prepare) {
        this.prepare = prepare;
    }

    @Override
    public void show() {
        super.show();
        View progressView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_progress_update, null);
        versionView = (TextView) progressView.findViewById(R.id.version);
        contentView = (TextView) progressView.findViewById(R.id.dialog_download_content);
        prepareView = (TextView) progressView.findViewById(R.id.dialog_download_prepare);
        progressBar = (ProgressBar) progressView.findViewById(R.id.pb_download);
        // Copies values set before show(), because progressBar was still null then and setMax or
        // setProgress only reached the base dialog.
        progressBar.setMax(getMax());
        progressBar.setProgress(getProgress());

        View close = progressView.findViewById(R.id.meet_dialog_content_close_iv);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // exitApp runs first, then System.exit(0) stops the process, so nothing
                        // after this click runs.
                        NoteApplication.getInstance().exitApp();
                        System.exit(0);
                    }
                });

        // Null fields keep the layout's own text; empty strings still replace it.
        if (version != null) {
            versionView.setText(version);
        }
        if (content != null) {
            contentView.setText(content);
        }
        if (prepare != null) {
            prepareView.setText(prepare);
        }
        setContentView(progressView);
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        // Before the first show() only the base dialog records the value, and show() copies it
        // over.
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void updateContent(String newContent) {
        // contentView is only assigned once show() has run, so call this afterwards; null text is
        // ignored.
        if (newContent == null) return;
        contentView.setText(newContent);
    }

    public void updatePrepare(String newPrepare) {
        if (newPrepare == null) return;
        prepareView.setText(newPrepare);
    }

    @Override
    public void dismiss() {
        // Only delegates; the view references stay set, and the next show() inflates fresh ones.
        super.dismiss();
    }
}
