// Stand-in for the Mob SMS verification SDK (not served by any registry). No SMS can be sent here,
// so the phone is played in-process: getVerificationCode issues a random 4-digit code for the phone
// number and "delivers" it to an in-process inbox; submitVerificationCode accepts that code once
// and answers any other code with an error. Results reach the registered EventHandlers through
// afterEvent on a background thread, as the real SDK does.
//
// Tests read the phone's SMS with SMSSDK.readLastCode(phone): the last code delivered to that
// phone number, or null when none was sent.
package cn.smssdk;

import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    /** Error statuses, as the service gives them. */
    private static final int STATUS_POLICY_REFUSED = 604;
    private static final int STATUS_BAD_PHONE = 603;
    private static final int STATUS_WRONG_CODE = 468;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    /** Codes waiting to be checked, by country + phone. */
    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();
    /** The phone's inbox: last code received, by phone number. */
    private static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SMSSDK");
            t.setDaemon(true);
            return t;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        HANDLERS.clear();
    }

    public static void getVerificationCode(final String country, final String phone) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (MobSDK.isPolicyRefused()) {
                    fail(EVENT_GET_VERIFICATION_CODE, STATUS_POLICY_REFUSED, "privacy policy not granted");
                    return;
                }
                if (!isValidPhone(country, phone)) {
                    fail(EVENT_GET_VERIFICATION_CODE, STATUS_BAD_PHONE, "phone number format incorrect");
                    return;
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                PENDING.put(key(country, phone), code);
                INBOX.put(phone, code);
                // The data of a sent code tells whether the number was verified without SMS: never.
                deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        });
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String expected = PENDING.get(key(country, phone));
                if (expected == null || code == null || !expected.equals(code.trim())) {
                    fail(EVENT_SUBMIT_VERIFICATION_CODE, STATUS_WRONG_CODE, "verification code incorrect");
                    return;
                }
                PENDING.remove(key(country, phone));
                HashMap<String, Object> data = new HashMap<>();
                data.put("country", country);
                data.put("phone", phone);
                deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
            }
        });
    }

    /** The test's way to read the phone's SMS: the last code delivered to this number, or null. */
    public static String readLastCode(String phone) {
        return phone == null ? null : INBOX.get(phone);
    }

    private static String key(String country, String phone) {
        return country + "|" + phone;
    }

    private static boolean isValidPhone(String country, String phone) {
        if (phone == null || !phone.matches("\\d{5,15}")) {
            return false;
        }
        // Mainland numbers: 11 digits starting with 1.
        return !"86".equals(country) || phone.matches("1\\d{10}");
    }

    private static void fail(int event, int status, String detail) {
        String message;
        try {
            message = new JSONObject().put("status", status).put("detail", detail).toString();
        } catch (JSONException e) {
            message = "{\"status\":" + status + "}";
        }
        deliver(event, RESULT_ERROR, new Throwable(message));
    }

    private static void deliver(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            try {
                handler.afterEvent(event, result, data);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
