// Stand-in for the platform's revision parameters: the settings given, passed as words of the revise command.
package matrix.db;

public class ReviseParameters extends CloneParameters {

    public void setMinorRevision(boolean minor) { set("minor", minor); }
    public void setLinear(boolean linear) { set("linear", linear); }
    public void setInheritFiles(boolean inherit) { set("inheritfiles", inherit); }
}
