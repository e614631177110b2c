/*
 * Tracks one processing run as immutable counts of expected, dispatched and received items, and
 * every instance enforces expected > 0 and 0 ≤ received ≤ dispatched ≤ expected.
 */
package br.com.pritenix.industrialized.machine.arcane;

public record ArcaneProcessProgress(int expected, int dispatched, int received) {
	public ArcaneProcessProgress {
		if (expected <= 0 || dispatched < 0 || dispatched > expected || received < 0 || received > dispatched) {
			throw new IllegalArgumentException("Invalid process receipt state");
		}
	}

	public ArcaneProcessProgress dispatch(int amount) {
		if (amount <= 0 || amount > expected - dispatched) {
			throw new IllegalArgumentException("Invalid process dispatch");
		}
		return new ArcaneProcessProgress(expected, dispatched + amount, received);
	}

	/**
	 * Clamps an offer to what is still outstanding; with 5 dispatched and 3 received,
	 * acceptable(10) is 2 and acceptable(-4) is 0.
	 */
	public int acceptable(int offered) {
		return Math.min(Math.max(0, offered), dispatched - received);
	}

	public ArcaneProcessProgress receive(int amount) {
		if (amount <= 0 || amount > dispatched - received) {
			throw new IllegalArgumentException("Invalid process receipt");
		}
		return new ArcaneProcessProgress(expected, dispatched, received + amount);
	}

	public boolean complete() {
		return received == expected;
	}
}
