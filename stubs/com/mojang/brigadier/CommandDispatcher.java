// Stand-in for Brigadier's CommandDispatcher: runs space-separated literal commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> root) {
        // A root registered twice replaces the first here, while Brigadier merges it into the
        // existing node.
        roots.put(root.getLiteral(), root);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        String[] words = command.split(" ", -1);
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        for (int i = 1; i < words.length && node != null; i++) {
            node = node.getChild(words[i]);
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + command);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
