/*
 * Stand-in for the stats platform: keeps every record posted to it, by action.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatsPlatform extends StandInServer.Handler {
    /** Each record received: its path and its JSON body. */
    public final List<String[]> records = new ArrayList<String[]>();

    @Override
    synchronized String handle(String path, Map<String, String> params, String body) {
        records.add(new String[] {path, body});
        return "{\"status\":0}";
    }

    /** The bodies received on paths ending with the action, e.g. "deviceinit.do". */
    public synchronized List<String> received(String action) {
        List<String> bodies = new ArrayList<String>();
        for (String[] record : records) {
            if (record[0].endsWith(action)) {
                bodies.add(record[1]);
            }
        }
        return bodies;
    }
}
