// Stand-in for the platform's file-server ticket: the export string and the action address of one transfer.
package matrix.db;

public class TicketWrapper {

    private final String _exportString;
    private final String _actionURL;

    public TicketWrapper(String exportString, String actionURL) {
        _exportString = exportString;
        _actionURL = actionURL;
    }

    public String getExportString() {
        return _exportString;
    }

    public String getActionURL() {
        return _actionURL;
    }
}
