// Puts every widget of the form this button sits in back to the value it was shown with.
var form = this.options.form;
if (form) {
    form.reset();
}
