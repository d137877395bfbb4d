/*
 * Scans the main Java sources for ResourceUtil lookups of layouts, strings and styles by literal
 * name, then resolves each name in a Robolectric activity context.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.nornetia.gameplus.util.ResourceUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout, string and style that the sources name through ResourceUtil exists, and every
 * layout inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * Captures the lookup kind and the quoted name only from calls whose second argument is a
	 * string literal; a name held in a variable is not matched and goes unchecked.
	 */
	private static final Pattern LOOKUP = Pattern.compile("ResourceUtil\\.get(LayoutId|StringId|StyleId)\\([^,]+,\\s*\"([^\"]+)\"");

	@Test
	public void everyNamedResourceResolves() throws IOException {
		Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
		Set<String> names = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The path is relative, so the test must run with the module directory as its working
			// directory.
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = LOOKUP.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
				while (m.find())
					names.add(m.group(1) + " " + m.group(2));
			}
		}
		// Guards against the scan finding nothing, for example if the path or call pattern stops
		// matching, which would let the loop below pass with nothing checked.
		assertTrue(names.size() > 25);
		for (String entry : names) {
			String[] kind = entry.split(" ");
			// A zero id means the name did not resolve; layouts must also inflate, and strings
			// must be non-empty.
			switch (kind[0]) {
			case "LayoutId":
				int layout = ResourceUtil.getLayoutId(ctx, kind[1]);
				assertNotEquals(entry, 0, layout);
				assertNotNull(entry, LayoutInflater.from(ctx).inflate(layout, null));
				break;
			case "StringId":
				assertTrue(entry, ctx.getString(ResourceUtil.getStringId(ctx, kind[1])).length() > 0);
				break;
			default:
				assertNotEquals(entry, 0, ResourceUtil.getStyleId(ctx, kind[1]));
			}
		}
	}
}
