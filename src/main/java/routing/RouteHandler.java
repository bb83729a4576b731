package routing;

/**
 * Opens the native page registered under one Flutter page name. Resolved through
 * PluginPageResolver.resolvePage and called with the page's FlutterCall.
 */
public interface RouteHandler {
    void handle(FlutterCall call);
}
