/*
 * Stand-in for the pay config server: answers the carrier and channel flags it holds, offers an
 * update when the app's version is below latestVersion, and tells a status poll to stop when
 * confirmStatus is 1.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayConfigServer extends StandInServer.Handler {
    public int chinaMobile = 1, unicom = 1, telicom = 1, otherChargeType = 1;
    /** Seconds between status polls. */
    public int time = 20;
    public int latestVersion = 0;
    public String apkUrl = "http://download.example/game-latest.apk";
    public int confirmStatus = 0;
    /** The parameters of each request, oldest first. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    @Override
    synchronized String handle(String path, Map<String, String> params, String body) {
        requests.add(params);
        boolean up = parse(params.get("version")) < latestVersion;
        StringBuilder sb = new StringBuilder("{\"chinaMobile\":" + chinaMobile + ",\"unicom\":" + unicom
                + ",\"telicom\":" + telicom + ",\"otherChargeType\":" + otherChargeType + ",\"time\":" + time
                + ",\"game\":1,\"discount\":1.0,\"isconfirm\":false,\"isupdate\":" + up + ",\"isshowdialog\":" + up
                + ",\"up\":" + up);
        if (up) {
            sb.append(",\"title\":\"新版本\",\"url\":\"" + apkUrl + "\",\"type\":\"1\",\"items\":\"版本 "
                    + latestVersion + "\",\"name\":\"game\"");
        }
        if (path.endsWith("/payconfirm")) {
            sb.append(",\"status\":" + confirmStatus);
        }
        return sb.append("}").toString();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
