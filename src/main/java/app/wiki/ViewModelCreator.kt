/*
 * Builds a WikiListViewModel for Koin by resolving all seven constructor arguments from the given
 * scope; the parameters holder is ignored.
 */
package app.wiki

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ViewModelCreator : Function2<Scope, ParametersHolder, WikiListViewModel> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): WikiListViewModel {
        // Three arguments are looked up by qualifier name and the rest by type, so each needs a
        // matching definition or get throws.
        return WikiListViewModel(
            scope.get(),
            scope.get(),
            scope.get(named("ApiDispatcher")),
            scope.get(named("appId")),
            scope.get(named("senderId")),
            scope.get(),
            scope.get()
        )
    }
}
