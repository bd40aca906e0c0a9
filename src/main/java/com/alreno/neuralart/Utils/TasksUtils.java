/*
 * Runs a caller's Runnable on the AsyncTask thread pool while a progress dialog covers the screen.
 * On success it runs the post step and redraws the view; on failure it shows an error toast. The
 * inner task shows a horizontal bar that fills linearly over an estimated time. If the work
 * outlasts that time, the bar is swapped for a spinner, and a lock keeps that swap and the finish
 * step from interleaving. The static simple task shows only a spinner and retries the work after
 * out-of-memory errors while a listener is given. Both start from the main thread, because their
 * first step builds and shows dialogs.
 */
package com.alreno.neuralart.Utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.alreno.neuralart.GeneralView;
import com.alreno.neuralart.R;

public class TasksUtils {

    /**
     * Called on the background thread after an OutOfMemoryError, before the work is retried, so
     * the caller can free memory.
     */
    public interface OnOOMerrorListener{void oom_error();}

    /**
     * The newest simple task's dialog. Each simple task keeps its own reference, so starting another
     * one leaves the earlier task's dialog to that task.
     */
    private static ProgressDialog progressDialogLoading;
    /**
     * Written only by simple tasks: true from onPreExecute until onPostExecute or onCancelled.
     * progressTask's own field of the same name hides it.
     */
    public static volatile boolean is_in_process=false;

    /**
     * Must be called on a TasksUtils instance because progressTask is an inner class. The returned
     * task is already running, and estimated_time is the bar's fill time in milliseconds.
     */
    public progressTask start_new_progress_task(GeneralView view, Runnable general_runnable, Runnable post_runnable, DialogInterface.OnCancelListener cancelListener, final int estimated_time) {
        Log.e("TEST","estimated time = " + estimated_time);
        return new progressTask(view, general_runnable, post_runnable, cancelListener, estimated_time);
    }

    public class progressTask extends AsyncTask<Void, Void, Void>{
        private boolean is_have_error;
        /**
         * True while the work runs and the dialog is up. It is cleared by stop(), by any dialog
         * dismissal, by onCancelled and at finish, and it tells the animation end handler whether
         * to switch to a spinner.
         */
        private boolean is_in_process;
        private ProgressDialog progressDialogLoading;
        ObjectAnimator progressAnimator;
        /**
         * Held both by the animation end handler and by onPostExecute, so the dialog swap and the
         * finish step never overlap.
         */
        Object lock_progress_dialog_loading=new Object();
        GeneralView view; Runnable general_runnable, post_runnable; DialogInterface.OnCancelListener cancelListener; int estimated_time;

        public progressTask(GeneralView view, Runnable general_runnable, Runnable post_runnable, DialogInterface.OnCancelListener cancelListener, final int estimated_time) {
            super();
            this.view=view;
            this.general_runnable=general_runnable;
            this.post_runnable=post_runnable;
            this.cancelListener=cancelListener;
            this.estimated_time=estimated_time;
            // Starting from the constructor runs onPreExecute on the constructing thread before
            // the constructor returns, so construction must happen on the main thread.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        /**
         * Only clears the flag and closes the dialog; the background work keeps running and
         * onPostExecute still follows.
         */
        public void stop(){
            is_in_process=false;
            cancel_dialog();
        }

    @Override
    protected void onPreExecute() {
        is_in_process=true;
        is_have_error=false;
        progressDialogLoading = new ProgressDialog(view.getContext());
        progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the back key does not close the dialog; the key listener passes back
        // presses to cancelListener instead.
        progressDialogLoading.setCancelable(false);
        progressDialogLoading.setMessage(view.getResources().getString(R.string.filtering));
        progressDialogLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Reacts only to the release of a back press that was not cancelled, so one press
                // gives one onCancel call; returning true consumes it. cancelListener must be
                // non-null here.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    cancelListener.onCancel(dialogInterface);
                    return true;
                } else return false;
            }
        });
        // Any dismissal clears the flag, so an animation end after dismissal does not open a
        // spinner.
        progressDialogLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                is_in_process=false;
            }
        });
        progressDialogLoading.show();

        // Animates the dialog's progress property from 0 to 100, matching the dialog's default
        // maximum of 100.
        progressAnimator = ObjectAnimator.ofInt(progressDialogLoading, "progress", 0, 100);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                synchronized (lock_progress_dialog_loading) {
                    // Example: estimated_time 2000 ms and the work takes 5 s. At 2 s the bar is
                    // full but the flag is still set, so a spinner replaces it until onPostExecute
                    // finds the animator stopped and dismisses the spinner.
                    if (is_in_process) {
                        // the estimated time has run out but the task is still working: switch to a spinner
                        try {
                            cancel_dialog();

                            progressDialogLoading = new ProgressDialog(view.getContext());
                            progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialogLoading.setCancelable(false);
                            progressDialogLoading.setMessage(view.getResources().getString(R.string.loading));
                            progressDialogLoading.show();
                            progressDialogLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                                        cancelListener.onCancel(dialogInterface);
                                        return true;
                                    } else return false;
                                }
                            });
                            progressDialogLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    is_in_process = false;
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The work is already done: wait 300 ms so the full bar stays visible
                        // briefly, then close it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancel_dialog();
                            }
                        }, 300);

                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        progressAnimator.setDuration(estimated_time);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }
        /**
         * Checks isShowing first, so calling it again after the dialog has closed does nothing.
         */
        private void cancel_dialog(){
            if(progressDialogLoading!=null&&progressDialogLoading.isShowing())progressDialogLoading.dismiss();
        }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Only Exceptions are caught and flagged as errors; an Error such as OutOfMemoryError
            // is not caught here.
            general_runnable.run();
        } catch (Exception ex) {
            ex.printStackTrace();
            is_have_error=true;
        }

        return null;
    }


        @Override
        protected void onCancelled() {
        is_in_process = false;
        // Moves the animation to its end, so the end handler sees the cleared flag and schedules
        // the dismissal.
        progressAnimator.setCurrentPlayTime(estimated_time);
    }

    @Override
    protected void onPostExecute(Void result) {
        // post doInBackground
        if (is_have_error==true) AlrenoToast.showNewToast(view.getContext(), R.string.error, Toast.LENGTH_LONG);
        else{
            if (post_runnable!=null) post_runnable.run();
            if(view!=null){
                // Reset before invalidate so the redraw that follows sees initiated as false.
                view.initiated=false;
                view.invalidate();
            }

        }
        // The error toast and post_runnable have already run by now; this block only tears down
        // the dialog, under the same lock as the swap.
        synchronized (lock_progress_dialog_loading) {
            is_in_process = false;
            // If the bar is still filling, jump to its end and let the end handler close it after
            // 300 ms. Otherwise the animation has already ended and a spinner may be up, so close
            // it directly.
            if (progressAnimator.isRunning()) {
                progressAnimator.setCurrentPlayTime(estimated_time);
            }
            else {
                cancel_dialog();
            }
        }
    }
}





    /**
     * Without a listener, the first OutOfMemoryError ends the task with an error toast.
     */
    public static void start_new_simply_task(GeneralView view, Runnable general_runnable, Runnable post_runnable){
        start_new_simply_task(view, general_runnable, post_runnable, null);
    }

    /**
     * Must be called on the main thread, because it builds the dialog here and onPreExecute shows
     * it. The message is the fixed text "Loading..." rather than a resource.
     */
    public static void start_new_simply_task(final GeneralView share_view, final Runnable general_runnable, final Runnable post_runnable, final TasksUtils.OnOOMerrorListener oom_listener) {

        //ProgressDialog
        progressDialogLoading = new ProgressDialog(share_view.getContext());
        progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogLoading.setCancelable(false);
        progressDialogLoading.setMessage("Loading...");

        //Loading
        new AsyncTask<Void, Void, Void>(){
            private boolean is_have_error;
            private ProgressDialog progressDialogLoading = TasksUtils.progressDialogLoading;

            @Override
            protected void onCancelled() {
                // Clears the static flag shared by all simple tasks and closes this task's own
                // dialog.
                is_in_process = false;
                if(progressDialogLoading!=null&&progressDialogLoading.isShowing())
                    progressDialogLoading.dismiss();
            }

            @Override
            protected void onPreExecute() {
                is_in_process = true;
                is_have_error=false;
                progressDialogLoading.show();
            }

            @Override
            protected Void doInBackground(Void... runnables) {
                // retry up to three times on out-of-memory while a listener can free memory
                boolean oom_error=true; int oom_iter_number=3;
                // Trace with a listener: three OutOfMemoryErrors bring oom_iter_number from 3 to
                // 0, the loop exits with oom_error still true, and the task ends as an error.
                // Without a listener the loop breaks at the first one.
                while (oom_error && oom_iter_number>0){
                    try{
                        general_runnable.run();
                        oom_error=false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        is_have_error=true;
                        break;
                    }
                    catch (OutOfMemoryError err){
                        err.printStackTrace();
                        oom_iter_number--;
                        oom_error=true;
                        if (oom_listener!=null)
                            oom_listener.oom_error();
                        else {
                            is_have_error=true;
                            break;
                        }
                    }
                }
                // Catches the case where every retry ran out of memory; a successful run has
                // already set oom_error to false.
                if (oom_error==true) is_have_error=true;
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                // post doInBackground
                if(progressDialogLoading!=null)
                    progressDialogLoading.dismiss();
                // On error post_runnable is skipped and the view is not redrawn.
                if (is_have_error==true) AlrenoToast.showNewToast(share_view.getContext(), R.string.error, Toast.LENGTH_LONG);
                else{

                    if (post_runnable!=null) post_runnable.run();
                    share_view.initiated = false;
                    share_view.invalidate();
                }
                // Cleared last, after post_runnable, so the static flag stays true while the post
                // step runs.
                is_in_process = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
