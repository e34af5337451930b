package compat

/** A web resource error as the compat web view client reports it. */
class CompatResourceError
