import java.time.Duration;

import com.utils.IntegerInterval;
import com.utils.i18n.ResourcePool;
import com.utils.math.Math2;

import hu.lorrevan.common.time.DateCreator;
import hu.lorrevan.common.time.Durations;

/**
 * What a calling program writes to use the libraries that ship with the updater. Run it after
 * the build, from the checkout:
 * <pre>
 * java -cp 'target/itrack-client-updater.jar:target/lib/*' examples/LibraryExample.java
 * </pre>
 */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        // L1: the overlap of [0,5] and [3,8]
        IntegerInterval first = new IntegerInterval(0, 5);
        IntegerInterval second = new IntegerInterval(3, 8);
        System.out.println("intersection:  " + first.intersect(second));

        // L38: 1 hour, 2 minutes and 5 seconds as short text
        System.out.println("duration:      " + Durations.shortFormat(Duration.ofSeconds(3725)));

        // L13: 1 of 3 as a percentage with at most two decimals
        System.out.println("percentage:    " + Math2.calculatePercentage(1, 3));

        // L36: a date string read as UTC
        System.out.println("date:          " + DateCreator.utc().createInstant("2026-12-17 16:05"));

        // L11: a text of the updater in the default locale
        System.out.println("updater text:  "
                + ResourcePool.getResource("updater").getString("info.checking_for_updates"));
    }
}
