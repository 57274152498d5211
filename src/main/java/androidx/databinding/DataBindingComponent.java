package androidx.databinding;

/**
 * The app's binding component, as the data binding compiler generates it. The app declares no
 * binding adapters that need an instance, so the interface has no getters.
 */
public interface DataBindingComponent {
}
