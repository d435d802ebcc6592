/*
 * Pairs a Task with its display title and a flag that marks it as a header row.
 */
package unnamed;

final class QueueEntry {
	Task item;
	String title;
	boolean isHeader;

	QueueEntry(TaskQueue queue, Task task, String label, boolean header) {
		this.item = task;
		this.title = label;
		this.isHeader = header;
	}
}
