package routing;

import java.util.Map;

/**
 * One request from Flutter to open a native page: the page name, its arguments and the request
 * code the page should answer with. Handed to the RouteHandler registered for that page name.
 */
public class FlutterCall {
    private final String pageName;
    private final Map<String, Object> arguments;
    private final int requestCode;

    public FlutterCall(String pageName, Map<String, Object> arguments, int requestCode) {
        this.pageName = pageName;
        this.arguments = arguments;
        this.requestCode = requestCode;
    }

    public String pageName() {
        return pageName;
    }

    public Map<String, Object> arguments() {
        return arguments;
    }

    public int requestCode() {
        return requestCode;
    }
}
