// Stand-in for Brigadier's CommandDispatcher: runs and completes input against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Real Brigadier builds the node, merges it into the root so that two registrations of one
     * literal share a node, and returns it; this stub returns nothing and keeps each builder as a
     * separate root.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        return find(roots, new StringReader(input), context).run(context);
    }

    /** Completions for the last, partly typed word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<String> found = new ArrayList<>();
        complete(roots, new StringReader(input), new CommandContext<>(source), found);
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command.");
        for (ArgumentBuilder<S, ?> node : candidates(nodes, reader, context.getSource())) {
            StringReader next = new StringReader(reader);
            try {
                node.parse(next, context);
                if (!next.canRead() && node.getCommand() != null)
                    return node.getCommand();
                if (next.canRead() && next.peek() == ' ') {
                    next.skip();
                    return find(node.getChildren(), next, context);
                }
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
        }
        throw failure;
    }

    // A node whose requirement fails is not there; a literal matching the next word wins over arguments.
    private List<ArgumentBuilder<S, ?>> candidates(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source) {
        String word = new StringReader(reader).readUnquotedString();
        List<ArgumentBuilder<S, ?>> permitted = nodes.stream().filter(node -> node.getRequirement().test(source)).toList();
        for (ArgumentBuilder<S, ?> node : permitted)
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word))
                return List.of(node);
        return permitted;
    }

    private void complete(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, CommandContext<S> context,
            List<String> found) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(context.getSource()))
                continue;
            StringReader next = new StringReader(reader);
            try {
                try {
                    node.parse(next, context);
                    if (next.canRead() && next.peek() == ' ') {
                        next.skip();
                        complete(node.getChildren(), next, context, found);
                        continue;
                    }
                } catch (CommandSyntaxException exception) {
                    // The word is still being typed.
                }
                found.addAll(node.listSuggestions(context,
                        new SuggestionsBuilder(reader.getString(), reader.getCursor())).join().getList());
            } catch (CommandSyntaxException exception) {
                // Nothing to suggest here.
            }
        }
    }
}
