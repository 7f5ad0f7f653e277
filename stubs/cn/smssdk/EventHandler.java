// Stand-in for the Mob SMS SDK (not served by any registry): the receiver of SMSSDK results.
// afterEvent is called on a background thread.
package cn.smssdk;

public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or RESULT_ERROR
     * @param data   on success the event's data, on error a Throwable whose message is JSON
     *               ({"status": code, "detail": text})
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
