// Stand-in for the platform's client task: one notice the kernel raised for the client.
package matrix.db;

public class ClientTask {

    private final String _data;

    public ClientTask(String data) {
        _data = data;
    }

    public String getTaskData() {
        return _data;
    }
}
