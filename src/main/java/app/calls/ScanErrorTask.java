/*
 * Turns a caught exception into an error result on a MethodChannel.Result when run. The constructor used
 * fixes the kind. For scanner starts, the exception's class picks a fixed code and message, and
 * only for inspections is the exception's own message passed on. Each run sends exactly one error
 * and never a success.
 */
package app.calls;

import io.flutter.plugin.common.MethodChannel;

import scanner.CameraOpenException;
import scanner.NoCameraException;
import scanner.ScannerAlreadyStartedException;

/**
 * Reports an exception as a channel error: kind 0 for a failed inspection, any other kind for a
 * failed scanner start, with an error code chosen by the exception type.
 */
public final class ScanErrorTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result reporter;
    public final Exception exception;

    /**
     * Passing the reporter first makes a kind 0 task; the other constructor swaps the argument
     * order to make kind 1.
     */
    public ScanErrorTask(MethodChannel.Result reporter, Exception exception) {
        this.kind = 0;
        this.reporter = reporter;
        this.exception = exception;
    }

    public ScanErrorTask(Exception exception, MethodChannel.Result reporter) {
        this.kind = 1;
        this.exception = exception;
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    String message = this.exception.getMessage();
                    // The message may be null when the exception carries none; it is forwarded as
                    // is.
                    this.reporter.error("inspect_failed", message, null);
                    break;
                }
            default:
                {
                    // The already-started check comes first, so that exception never falls through
                    // to the camera or generic codes.
                    boolean alreadyStarted = this.exception instanceof ScannerAlreadyStartedException;
                    MethodChannel.Result result = this.reporter;
                    if (alreadyStarted) {
                        result.error(
                            "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                            "The scanner was already started.",
                            null);
                        return;
                    }
                    if (this.exception instanceof CameraOpenException) {
                        result.error(
                            "MOBILE_SCANNER_CAMERA_ERROR",
                            "An error occurred when opening the camera.",
                            null);
                        return;
                    } else if (this.exception instanceof NoCameraException) {
                        result.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                        return;
                    } else {
                        // Any exception matching none of the three scanner types lands here.
                        result.error(
                            "MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                        return;
                    }
                }
        }
    }
}
