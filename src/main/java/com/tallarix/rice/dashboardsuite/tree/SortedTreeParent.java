package com.tallarix.rice.dashboardsuite.tree;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This tree parent is sortable via an optional comparator.
 * 
 *
 */
public class SortedTreeParent extends TreeParent{

	/**
	 * This class provides a simple compare method without client interaction.
	 *
	 */
	public static class SimpleTreeObjectComparator implements Comparator<TreeObject>{
		public SimpleTreeObjectComparator(){
			super();
		}
		/**
		 * Null objects and null names sort first, and names compare case-insensitively. For
		 * example, "alpha" sorts before "Beta".
		 */
		public int compare(TreeObject o1, TreeObject o2) {
			String n1 = o1 == null ? null : o1.getDisplayName();
			String n2 = o2 == null ? null : o2.getDisplayName();
			if(n1 == null && n2 != null)return -1;//n1 null is less than n2 not null
			if(n1 != null && n2 == null)return 1; //n1 not null is greater than n2 null
			// Both null, or the same string instance, counts as equal.
			if(n1 == n2)return 0;
			return n1.compareToIgnoreCase(n2);
		}
	}
	private static Comparator<TreeObject> defaultComparator = null;

	/**
	 * One shared instance, created on first call.
	 */
	public static Comparator<TreeObject> getSimpleCompatator(){
		if(defaultComparator == null){
			defaultComparator = new SimpleTreeObjectComparator();
		}
		return defaultComparator;
	}
	private Comparator<TreeObject> comp = null;

	public SortedTreeParent(Comparator<TreeObject>c){
		comp = c;
	}
	public SortedTreeParent(){
		this.comp = null;
	}
	
	public Comparator<TreeObject> getComparator(){
		return comp;
	}
	public void setComparator(Comparator<TreeObject> comp){
		this.comp = comp;
	}
	@Override
	public String getDisplayName() {
		return "";
	}
	/**
	 * Children in the order TreeParent returns them, without applying the comparator.
	 */
	public TreeObject[] getUnsortedChildren(){
		return super.getChildren();
	}
	/**
	 * Sorts the array from TreeParent in place. A null comparator leaves that order unchanged.
	 */
	public TreeObject[] getChildren() {
		TreeObject[] children = super.getChildren();
		if(comp != null){
			Arrays.sort(children, comp);
		}
		return children;
	}
}
