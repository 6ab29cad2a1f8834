// Stand-in for the platform's transaction parameters: what a transaction is started with.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionParameters {

    private boolean _update;
    private boolean _historyOff;
    private boolean _triggerOff;
    private boolean _allTriggersOff;
    boolean _dncmd;
    private String _ceStamp;
    private final Map<String, String> _data = new LinkedHashMap<>();

    public void setUpdate(boolean update) { _update = update; }
    public boolean getUpdate() { return _update; }
    public void setHistoryOff(boolean off) { _historyOff = off; }
    public boolean getHistoryOff() { return _historyOff; }
    public void setTriggerOff(boolean off) { _triggerOff = off; }
    public boolean getTriggerOff() { return _triggerOff; }
    public void setAllTriggersOff(boolean off) { _allTriggersOff = off; }
    public boolean getAllTriggersOff() { return _allTriggersOff; }
    public void setDNCMD(boolean keepModified) { _dncmd = keepModified; }
    public String getCeStamp() { return _ceStamp; }
    public void addData(String name, String value) { _data.put(name, value); }
    public Map<String, String> getData() { return _data; }
}
