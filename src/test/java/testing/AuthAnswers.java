package testing;

import android.webkit.HttpAuthHandler;

import java.util.ArrayList;
import java.util.List;

/** Records how a web view client answers an HTTP auth request: "user:password" or "cancel". */
public final class AuthAnswers extends HttpAuthHandler {
    public final List<String> answers = new ArrayList<>();

    @Override
    public void proceed(String username, String password) {
        answers.add(username + ":" + password);
    }

    @Override
    public void cancel() {
        answers.add("cancel");
    }
}
