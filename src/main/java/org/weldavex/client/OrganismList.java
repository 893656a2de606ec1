/*
 * Loads organism names, one per line, from a file or a bundled resource into an ordered set, then
 * answers membership checks and returns the names as an array. Each successful load adds to the
 * names already held.
 */
package org.weldavex.client;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class OrganismList
{
	private String listPath;
	/**
	 * Keeps insertion order for getOrganisms, and duplicate lines collapse to a single entry.
	 */
	private LinkedHashSet organisms = new LinkedHashSet();

	public OrganismList()
	{
	}

	public boolean load(String path)
	{
		try {
			InputStream in = null;

			// An empty path falls back to conf/OrganismList.txt, which getResourceAsStream
			// resolves relative to this class's package.
			if (InohUtil.isEmpty(path)) {
				listPath = "conf/OrganismList.txt";
				in = getClass().getResourceAsStream(listPath);

				if (in == null) {
					// This message shouldn't be executed.
					InohUtil.errorMessage("Can't get OrganismList.txt stream from jar.");

					return false;
				}
			} else {
				listPath = path;
				in = new FileInputStream(path);
			}

			readLines(in, listPath, organisms);
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();

			return false;
		}

		return true;
	}

	private void readLines(InputStream in, String path, HashSet lines) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;

		while ((line = br.readLine()) != null) {
			// The # test runs before trimming, so an indented comment line is kept. Kept lines are
			// trimmed, so " Human " is stored as "Human" and a blank line becomes an empty name.
			if (line.startsWith("#")) continue;
			lines.add(line.trim());
		}
	}

	public boolean containsOrganism(String name)
	{
		return organisms.contains(name);
	}

	public String[] getOrganisms()
	{
		return (String[]) organisms.toArray(new String[0]);
	}
}
