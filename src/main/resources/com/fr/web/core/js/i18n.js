// The texts the client shows itself (the server writes the toolbar's own texts).
var FR = window.FR || {};
FR.i18n = {
    Loading: "Loading...",
    Email: "Email",
    To: "To",
    Cc: "Cc",
    Bcc: "Bcc",
    From: "From",
    Subject: "Subject",
    Message: "Message",
    Format: "Format",
    Send: "Send",
    Close: "Close",
    PageSetup: "Page Setup",
    SetPrinterOffset: "Printer Offset",
    ServerPrint: "Server Print",
    Upload: "Upload"
};
