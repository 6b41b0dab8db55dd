package printer;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrintJobStarter {

    public PrintJobStarter() {
    }

    /**
     * Returns without starting anything, and without any signal, when templateList is null, index
     * is past its end or pBasicInfo is null.
     */
    public void startPrintJob(app.labelprinter.LabelPrinter lPrinter, ArrayList<String> templateList, int index, Map<String, String> pBasicInfo, Handler handler, ProgressDialog progressDialog, Map<String, Object> mParamMap, Resources mResources, String text, String formDirectory) {

        if (templateList == null) {
            return;
        }
        if (templateList.size() <= index) {
            return;
        }
        // check printer
        if (pBasicInfo == null) {
            return;
        }

        // Queues dismissDialog on the handler's thread about 1 ms later. This does not wait for
        // the print task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog(progressDialog);
            }
        }, 1);

        // Set once print has been called, so the progress timer below can end with the job.
        final AtomicBoolean printStarted = new AtomicBoolean(false);
        // Runs the printer calls off the calling thread. The task returns null and nothing here
        // waits for it.
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... args) {
                // setup printer
                lPrinter.setPrinterInformation(pBasicInfo);

                // Get device status from printer
                Map<String, Integer> status = lPrinter.getStatus();

                // read tape width from status
                int tapeWidth = lPrinter.getTapeWidthFromStatus(status);

                // start print
                PageContentSource source = new PageContentSource(templateList.get(index) + ".plist", mResources,text,formDirectory);
                // Only these six keys are sent. The five settings are copied from mParamMap as
                // they are (null if absent), and the tape width comes from the status read above.
                Map<String, Object> parameterMap = new HashMap<>();
                parameterMap.put("ParameterKeyCopies", mParamMap.get("ParameterKeyCopies"));
                parameterMap.put("ParameterKeyTapeCut", mParamMap.get("ParameterKeyTapeCut"));
                parameterMap.put("ParameterKeyHalfCut", mParamMap.get("ParameterKeyHalfCut"));
                parameterMap.put("ParameterKeyPrintSpeed", mParamMap.get("ParameterKeyPrintSpeed"));
                parameterMap.put("ParameterKeyDensity", mParamMap.get("ParameterKeyDensity"));
                parameterMap.put("ParameterKeyTapeWidth", tapeWidth);

                lPrinter.print(source, parameterMap);
                printStarted.set(true);

                return null;
            }
        }.execute();

        // progress
        Timer timer = new Timer();
        // Runs every second after a one-second delay, until the job has ended. Each run re-posts to
        // the handler so the dialog is updated on the handler's thread.
        timer.schedule(
                new TimerTask() {
                    public void run() {
                        if (printStarted.get() && !lPrinter.isPrinting()) {
                            timer.cancel();
                            return;
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                updateProgress(lPrinter, progressDialog);
                            }
                        });
                    }
                }
                , 1000, 1000
        );

    }

    private static void dismissDialog(ProgressDialog progressDialog) {
    }

    // Function for updating the progress of print job
    private static void updateProgress(app.labelprinter.LabelPrinter lPrinter, ProgressDialog progressDialog) {
        float n = lPrinter.getProgress();
        if (progressDialog == null) {
            return;
        }
        // getProgress() is multiplied by 100 and truncated, e.g. 0.425 gives 42.
        progressDialog.setProgress((int)(100.0f * n));

    }
}
