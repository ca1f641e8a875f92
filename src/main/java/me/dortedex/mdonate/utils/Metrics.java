// Stand-in for a metrics client: the statistics service it would report to can't be had here, so it
// logs each graph's values to the plugin's log instead.
package me.dortedex.mdonate.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    private final JavaPlugin plugin;
    private final List<Graph> graphs = new ArrayList<>();

    public Metrics(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public Graph createGraph(String name) {
        Graph graph = new Graph(name);
        graphs.add(graph);
        return graph;
    }

    /**
     * Logs every plotter's value at once, then every 10 minutes.
     */
    public void start() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Graph graph : graphs) {
                for (Plotter plotter : graph.plotters) {
                    plugin.getLogger().info(graph.name + ": " + plotter.getValue());
                }
            }
        }, 0L, 10 * 60 * 20L);
    }

    public static class Graph {

        private final String name;
        private final List<Plotter> plotters = new ArrayList<>();

        private Graph(String name) {
            this.name = name;
        }

        public void addPlotter(Plotter plotter) {
            plotters.add(plotter);
        }
    }

    public abstract static class Plotter {

        public abstract int getValue();
    }
}
