/*
 * Compares the resource ids in src/main's R.java and target/aapt's R.java, each read as a set of
 * "type.name=value" strings.
 */
package de.alvolia.energylite;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The R that aapt makes from the resources has R.java's names and values. */
public class RTest {
	private static Set<String> ids(String path) throws IOException {
		// A "class" match sets the type for the int constants after it, so "class id" then "int
		// go=0x7f01" yields "id.go=0x7f01".
		Matcher m = Pattern.compile("class (\\w+)|int (\\w+=0x\\w+);").matcher(Files.readString(Paths.get(path)));
		Set<String> ids = new TreeSet<>();
		String type = "";
		while (m.find()) {
			if (m.group(1) != null) type = m.group(1);
			else ids.add(type + "." + m.group(2));
		}
		return ids;
	}

	@Test
	public void aaptGivesEveryResourceItsId() throws IOException {
		assertEquals(ids("src/main/java/de/alvolia/energylite/R.java"), ids("target/aapt/R.java"));
	}
}
