/*
 * Empty marker interface, which TaskSession extends to carry the tag type.
 */
package tina.core.task.schedule;

public abstract interface TaskTag {}
