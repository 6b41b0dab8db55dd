// stubs/run-example resource-ids: each resource-id mirror beside its ResourceIds value.
package examples;

import app.resourceids.ResourceIdsFirst;
import app.resourceids.ResourceIdsSecond;
import app.resourceids.ResourceIdsThird;
import resources.ResourceIds;

public final class ResourceIdsExample {
    public static void run(String[] args) {
        print("ResourceIdsFirst", ResourceIdsFirst.id, "resourceIdFirst", ResourceIds.resourceIdFirst);
        print("ResourceIdsSecond", ResourceIdsSecond.id, "resourceIdSecond", ResourceIds.resourceIdSecond);
        print("ResourceIdsThird", ResourceIdsThird.id, "resourceIdThird", ResourceIds.resourceIdThird);
    }

    private static void print(String mirror, int id, String name, int value) {
        System.out.printf("%s.id = 0x%08x   ResourceIds.%s = 0x%08x   %s%n", mirror, id, name, value,
                id == value ? "equal" : "DIFFERENT");
    }
}
