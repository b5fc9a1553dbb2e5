/*
 * Provides the default ItemMatcher pair, returning a new model component and a new view component
 * on each call.
 */
package unnamed;

public class DefaultComponentFactory implements ComponentFactory {
  @Override
  public ItemMatcher createModelComponent() {
    return new ModelComponent();
  }

  @Override
  public ItemMatcher createViewComponent() {
    return new ViewComponent();
  }
}
