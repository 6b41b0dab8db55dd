// stubs/run-example resource-ids: each resource-id mirror beside its ResourceIds value.
package examples;

import app.resourceids.InterstitialId;
import app.resourceids.InstallerIdDesc;
import app.resourceids.ContentIdDesc;
import resources.ResourceIds;

public final class ResourceIdsExample {
    public static void run(String[] args) {
        print("InterstitialId", InterstitialId.id, "interstitial", ResourceIds.interstitial);
        print("InstallerIdDesc", InstallerIdDesc.id, "installerIdDesc", ResourceIds.installerIdDesc);
        print("ContentIdDesc", ContentIdDesc.id, "contentIdDesc", ResourceIds.contentIdDesc);
    }

    private static void print(String mirror, int id, String name, int value) {
        System.out.printf("%s.id = 0x%08x   ResourceIds.%s = 0x%08x   %s%n", mirror, id, name, value,
                id == value ? "equal" : "DIFFERENT");
    }
}
