/*
 * Gives out three kinds of numbers: a per-thread id fixed on the thread's first request, a
 * per-thread nesting depth that callers raise and lower, and a global sequence number.
 */
package mitaza.loghandler;

public class IdGenerator {
	private static final ThreadLocal threadNumberLocal = new ThreadLocal();
	private static final ThreadLocal stackNumberLocal = new ThreadLocal();

	private static volatile int threadSequenceNumber = 0;
	private static volatile long globalSequenceNumber = 0;
	private static class StackNumber {
		private long currentStackNumber = 0;
		public long getStackNumber()
		{
			return currentStackNumber;
		}
		public void increaseStackNumber()
		{
			currentStackNumber++;
		}
		public void decreaseStackNumber()
		{
			currentStackNumber--;
		}
	}

	public static synchronized long getThreadId()  {
		Long id = (Long) threadNumberLocal.get();
		if (id == null) {
			// Threads are numbered from 0 in the order of their first request, and the lock keeps
			// two threads from getting the same number.
			id = Long.valueOf(threadSequenceNumber++);
			threadNumberLocal.set(id);
		}
		return id.longValue();
	}

	/**
	 * Returns the depth after the change: on a fresh thread putOnStack gives 1 and the matching
	 * removeFromStack gives 0. Each StackNumber stays with one thread, so it needs no lock.
	 */
	public static long putOnStack()  {
		StackNumber stackNumber = getStackNumber();
		stackNumber.increaseStackNumber();
		return stackNumber.getStackNumber();
	}

	public static long removeFromStack()  {
		StackNumber stackNumber = getStackNumber();
		stackNumber.decreaseStackNumber();
		return stackNumber.getStackNumber();
	}

	private static StackNumber getStackNumber()  {
		StackNumber stackNumber = (StackNumber) stackNumberLocal.get();
		if (stackNumber == null) {
			stackNumber = new StackNumber();
			stackNumberLocal.set(stackNumber);
		}
		return stackNumber;
	}

	public static synchronized long getNextSequenceNumber() {
		return globalSequenceNumber++;
	}

}
