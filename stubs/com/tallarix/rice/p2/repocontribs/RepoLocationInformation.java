/*
 * Stand-in for the maker's p2 library: where a temporary repository is and what it is for; equal
 * when all its values are equal.
 */
package com.tallarix.rice.p2.repocontribs;

import java.net.URI;
import java.util.Objects;

public class RepoLocationInformation {

	private final String displayName;
	private final String equipmentType;
	private final String version;
	private final URI location;

	public RepoLocationInformation(String displayName, String equipmentType, String version, URI location) {
		this.displayName = displayName;
		this.equipmentType = equipmentType;
		this.version = version;
		this.location = location;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RepoLocationInformation)) {
			return false;
		}
		RepoLocationInformation other = (RepoLocationInformation) obj;
		return Objects.equals(displayName, other.displayName) && Objects.equals(equipmentType, other.equipmentType)
				&& Objects.equals(version, other.version) && Objects.equals(location, other.location);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, equipmentType, version, location);
	}
}
