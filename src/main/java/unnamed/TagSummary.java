/*
 * Describes a set of components as "name/version" entries joined by spaces, fixed at construction.
 * Each time describe runs, it adds the components currently reported by its source.
 * getComponentDescriptor registers the class for Describer, with a dependency on Component and
 * TagFactory as the factory.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public class TagSummary implements Describer {
    public final String summary;
    public final ComponentSource sourceProvider;

    public TagSummary(Set<Component> tags, ComponentSource sourceProvider) {
        summary = join(tags);
        this.sourceProvider = sourceProvider;
    }

    public static ComponentDescriptor<Describer> getComponentDescriptor() {
        ComponentDescriptor.Builder<Describer> builder =
                ComponentDescriptor.builder(Describer.class);
        builder.addDependency(Dependency.required(Component.class));
        builder.setFactory(TagFactory.getInstance());
        return builder.build();
    }

    public static Describer create(ComponentContainer container) {
        return new TagSummary(container.setOf(Component.class), ComponentSource.getInstance());
    }

    /**
     * Entries follow the set's iteration order, with a space only between them: tags a at version
     * 1 and b at version 2 give "a/1 b/2", and an empty set gives an empty summary.
     */
    public static String join(Set<Component> tags) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Component> i = tags.iterator(); i.hasNext(); ) {
            Component tag = i.next();
            builder.append(tag.getName());
            builder.append('/');
            builder.append(tag.getVersion());
            if (i.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String describe() {
        // With no current components, the fixed summary is returned on its own.
        if (sourceProvider.getComponents().isEmpty()) {
            return summary;
        }
        return summary + " " + join(sourceProvider.getComponents());
    }
}
