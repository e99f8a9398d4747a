// Condition of the any-first-line breakpoint that the Node.js debug process sets: V8 evaluates it on the
// first line of each matching script and stops there only when it is true. It always is, so that the
// debugger sets the script's own breakpoints before the script runs.
true
