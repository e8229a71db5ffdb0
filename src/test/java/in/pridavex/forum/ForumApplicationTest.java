/*
 * Checks that getAgeOfPost names only the largest whole unit of a post's age, rounding down.
 */
package in.pridavex.forum;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class ForumApplicationTest {

    private static String age(long minutes) {
        // Each date is five seconds older than the whole minutes asked for, so the age sits just
        // past a minute boundary, not on it.
        return ForumApplication.getAgeOfPost(new Date(System.currentTimeMillis() - minutes * 60000 - 5000));
    }

    @Test
    public void ageOfPostNamesOnlyItsLargestUnit() {
        assertEquals("0 minutes ago", age(0));
        assertEquals("45 minutes ago", age(45));
        assertEquals("1 hours ago", age(60));
        assertEquals("2 hours ago", age(150));
        assertEquals("23 hours ago", age(23 * 60 + 59));
        assertEquals("1 days ago", age(26 * 60));
        assertEquals("3 days ago", age(3 * 24 * 60 + 5 * 60));
    }
}
