package tina.core.contact;

/**
 * GroupOperation is enumeration representing 4 operations of contacts group:
 * <ul>
 * <li> {@link #INSERT} insert a contacts groups to device.</li>
 * <li> {@link #DELETE} delete a contacts groups from device.</li>
 * <li> {@link #MODIFY_GROUP} modify a contacts groups detail from device.</li>
 * <li> {@link #MODIFY_MEMBER} add or remove members of a contacts group.</li>
 * </ul>
 */
public enum GroupOperation {

	INSERT, DELETE, MODIFY_GROUP, MODIFY_MEMBER;

	public static GroupOperation[] copyValues() {

		// Returns an array of its own, so callers may modify it.
		return values().clone();
	}
}
