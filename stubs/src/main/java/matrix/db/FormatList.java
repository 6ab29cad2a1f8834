// Stand-in for the platform's list of formats.
package matrix.db;

import java.util.ArrayList;

public class FormatList extends ArrayList<Format> {
}
