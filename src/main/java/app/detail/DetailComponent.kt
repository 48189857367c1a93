package app.detail

/** Lives as long as one details screen's Koin scope. */
class DetailComponent
