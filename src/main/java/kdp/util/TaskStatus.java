/*
 * States a task moves through; ServerTask starts each one at Ready.
 */
package kdp.util;

public enum TaskStatus {
	Ready, Scheduled, Running, Done, Failed, Aborted
}
