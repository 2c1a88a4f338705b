package com.ixdevo.mydocpro.api;

/**
 * The one setting for the hosts the code names (API, chat socket, media): with the system property
 * mydocpro.server set, e.g. http://127.0.0.1:8080, a URL keeps its path but goes to that server
 * (ws:// or wss:// URLs keep a socket scheme); without it the URL comes back unchanged.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    public static String url(String url) {
        String server = System.getProperty("mydocpro.server");
        if (server == null || server.isEmpty() || url == null || !url.contains("://")) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        server = server.replaceAll("/+$", "");
        return (url.startsWith("ws") ? server.replaceFirst("^http", "ws") : server) + path;
    }
}
