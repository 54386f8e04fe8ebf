/*
 * Stand-in for the maker's p2 library: contributes temporary repositories to the repository
 * service it is given.
 */
package com.tallarix.rice.p2.repocontribs;

import java.util.Collection;

public interface ITempRepoContributor {

	public Collection<RepoLocationInformation> getAllRepos();

	public void setTempRepoService(ITempRepoService service);

	public void unsetTempRepoService(ITempRepoService service);
}
