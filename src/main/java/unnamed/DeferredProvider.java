/*
 * Adapts a name and a NamedComponents builder into a ComponentFactory. Nothing is built until
 * create runs, which then has NamedComponents.create build it from the given container.
 */
package unnamed;

public final class DeferredProvider implements ComponentFactory {
  public final String name;
  public final NamedComponents.Builder builder;

  public DeferredProvider(String name, NamedComponents.Builder builder) {
    this.name = name;
    this.builder = builder;
  }

  /** Returns factory that will create components.*/
  public static ComponentFactory of(String name, NamedComponents.Builder builder) {
    return new DeferredProvider(name, builder);
  }

  @Override
  public Object create(ComponentContainer componentContainer) {
    return NamedComponents.create(name, builder, componentContainer);
  }
}
