// Stand-in for the bike-share API: the registry of endpoint handlers and the answer format.
package apiserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints by method name. Each group ({@link AccountApi}, ...) registers its handlers with
 * {@link #open}, {@link #byId} or {@link #signed}, according to what the app sends to identify the user.
 */
public class Api {

    /** One endpoint: the request's form fields and its user (null for open endpoints) to the answer. */
    public interface Handler {
        Object answer(Map<String, String> form, State.User user);
    }

    /** Thrown by a handler to refuse: the answer is only retCode and retDesc. */
    public static class No extends RuntimeException {
        final int code;

        public No(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** A JSON object, built in order. */
    public static class Answer extends LinkedHashMap<String, Object> {
        public Answer with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    public final State state;
    /** The server's base URL, for addresses of files it serves. */
    public final String url;
    /** Files served by {@code GET /<path>}, e.g. uploaded head portraits. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();

    Api(State state, String url) {
        this.state = state;
        this.url = url;
    }

    /** An endpoint that needs no user. */
    public void open(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** An endpoint of the user named by {@code userid} alone (the calls that send no token). */
    public void byId(String name, Handler handler) {
        handlers.put(name, (form, none) -> handler.answer(form, user(form)));
    }

    /** An endpoint that needs {@code userid} with that user's current {@code token}. */
    public void signed(String name, Handler handler) {
        handlers.put(name, (form, none) -> {
            State.User user = user(form);
            if (user.token == null || !user.token.equals(form.get("token"))) {
                throw new No(-1, "登录已失效，请重新登录");
            }
            return handler.answer(form, user);
        });
    }

    private State.User user(Map<String, String> form) {
        String id = form.get("userid");
        State.User user = id == null ? null : state.user(Integer.parseInt(id));
        if (user == null) {
            throw new No(-1, "用户不存在");
        }
        return user;
    }

    /** The answer of endpoint {@code name}, or null when there is none. */
    Object call(String name, Map<String, String> form) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            return null;
        }
        try {
            return handler.answer(form, null);
        } catch (No no) {
            return answer(no.code, no.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return answer(-1, "请求有误: " + e);
        }
    }

    public static Answer answer(int retCode, String retDesc) {
        return new Answer().with("retCode", retCode).with("retDesc", retDesc);
    }

    /** retCode 1; add {@code info} (or a model's own fields) with {@link Answer#with}. */
    public static Answer ok(String retDesc) {
        return answer(1, retDesc);
    }

    /** A model as a JSON object from key/value pairs. */
    public static Answer obj(Object... keyValues) {
        Answer answer = new Answer();
        for (int i = 0; i < keyValues.length; i += 2) {
            answer.put((String) keyValues[i], keyValues[i + 1]);
        }
        return answer;
    }
}
