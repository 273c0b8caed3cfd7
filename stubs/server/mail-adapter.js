// No mail server runs here: each mail parse-server would send is written to a file in the mail
// folder, one file per mail, holding the recipient, the subject, the text and the link.
const fs = require('fs');
const path = require('path');

function MailFolderAdapter(folder) {
  fs.mkdirSync(folder, { recursive: true });
  let count = 0;
  const write = (kind, to, subject, text, link) => {
    const name = `${Date.now()}-${++count}-${kind}-${String(to).replace(/[^A-Za-z0-9@._-]/g, '_')}.json`;
    fs.writeFileSync(path.join(folder, name), JSON.stringify({ kind, to, subject, text, link }, null, 2));
  };
  return {
    sendMail({ to, subject, text }) {
      write('mail', to, subject, text, null);
    },
    sendVerificationEmail({ link, appName, user }) {
      const subject = `Please verify your e-mail for ${appName}`;
      write('verify', user.get('email'), subject, `Verify your e-mail by following this link:\n${link}`, link);
    },
    sendPasswordResetEmail({ link, appName, user }) {
      const subject = `Password reset for ${appName}`;
      write('reset', user.get('email') || user.get('username'), subject, `Choose a new password here:\n${link}`, link);
    }
  };
}

module.exports = MailFolderAdapter;
