// Stand-in of the host (net.minecraft.util): receives the problems met while saving or loading data.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
