// Stand-in for Minecraft's ProblemReporter: where save/load problems are reported (not the real code).
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {
    };

    void report(String problem);
}
