// Stand-in for the Kingdee Cosmic platform's ResManager: gives back the default (Chinese) text, with its format arguments.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return description;
        }
        return String.format(description, args);
    }
}
