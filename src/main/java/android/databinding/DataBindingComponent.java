package android.databinding;

/**
 * The binding component handed to the generated bindings. The app's binding adapters are all
 * static, so it holds no getter.
 */
public interface DataBindingComponent {
}
