package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the getters of its instance binding
 * adapters. The app's binding adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
