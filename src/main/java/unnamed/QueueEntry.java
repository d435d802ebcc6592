package unnamed;

/**
 * Row of a task queue: the task, its label, and whether the row is a header.
 */
final class QueueEntry {
	Task item;
	String title;
	boolean isHeader;

	private QueueEntry(TaskQueue queue, Task task, String label, boolean header, byte dummy) {
		this.item = task;
		this.title = label;
		this.isHeader = header;
	}

	QueueEntry(TaskQueue queue, Task task, String label, boolean header) {
		this(queue, task, label, header, (byte) 0);
	}
}
