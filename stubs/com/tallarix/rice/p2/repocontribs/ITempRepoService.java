/*
 * Stand-in for the maker's p2 library: a service that takes temporary software repositories.
 */
package com.tallarix.rice.p2.repocontribs;

public interface ITempRepoService {

	public void addRepository(RepoLocationInformation info);

	public void removeRepository(RepoLocationInformation info);
}
